/*
 * Builds a URL query string from key/value pairs held in two parallel lists that share indexes;
 * addPair returns this so calls can be chained.
 */
package dramevio.mx.dramevio.extras;

import java.util.ArrayList;

public class URLParams {
    private ArrayList<String> keys = new ArrayList<>();
    private ArrayList<String> objects = new ArrayList<>();

    public URLParams addPair(String key, String object){
        keys.add(key);
        objects.add(object);
        return this;
    }

    /**
     * Joins pairs in insertion order, so a=1 then b=2 gives "?a=1&b=2", and no pairs gives "?".
     */
    public String returnParams(){
        String params = "?";
        for(int i = 0; i < keys.size(); i++){
            params += keys.get(i) + "=" + objects.get(i);
            if(i<keys.size()-1){
                params += "&";
            }
        }
        return params;
    }

}
