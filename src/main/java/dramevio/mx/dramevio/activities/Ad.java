/*
 * Shows an ad screen: an image read from the app's private storage and an optional toast. After a
 * countdown it opens the main screen through the MYACTIVITY action. The launching intent must
 * carry the extras "txt", "time" and "img". The flag ongoing is shared between the UI thread
 * (closeAd, onPause) and a background countdown thread. Clearing it ends the countdown early and
 * stops the delayed launch.
 */
package dramevio.mx.dramevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.extras.Ou;

public class Ad extends Activity {

    String msg="",image;
    /**
     * The default is replaced in onCreate by the "time" extra, in milliseconds; a missing extra
     * reads as 0, so the main screen opens at once.
     */
    int time=1500;

    boolean ongoing=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ongoing=true;
        setContentView(R.layout.lay_ad);

        msg=getIntent().getExtras().getString("txt");
        time= getIntent().getExtras().getInt("time");
        image=getIntent().getExtras().getString("img");

        ImageView imgView= (ImageView) findViewById(R.id.ad_img);
        FileInputStream imgfis;

        try {
            // The image lives in an "app_images" folder beside the files directory, under the
            // app's data directory, named by the "img" extra.
            File imagedir= new File(getApplicationContext().getFilesDir().getParent()+"/app_images",image);
            Ou.t("imgloc",imagedir.getPath());
            imgfis= new FileInputStream(imagedir);
            Bitmap bitmap = BitmapFactory.decodeStream(imgfis);
            imgfis.close();
            imgView.setImageBitmap(bitmap);

        } catch (IOException e) {

            // If the file can't be opened or read, the launcher icon is shown instead.
            imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
            e.printStackTrace();
        }

        if(!msg.isEmpty()){
            Toast.makeText(this,msg, Toast.LENGTH_LONG).show();

        }

        Thread t = new Thread(){
            @Override
            public void run() {

                try {

                    // Counts down in 50 ms steps: 1500 gives 30 steps, about 1.5 s, and 120 gives
                    // 3 steps (120, 70, 20). ongoing is checked each step, so closing or leaving
                    // stops the wait within about one step.
                    while ((time > 0)&&ongoing) {
                        time = time -50;
                        sleep(50);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }finally {

                    Intent intent = new Intent("dramevio.mx.dramevio.MYACTIVITY");
                    // The finally block also runs after an interrupt, so the main screen still
                    // opens unless the ad was closed or left.
                    if(ongoing) {
                        try {

                            startActivity(intent);
                            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                        } catch (Exception e) {
                            startActivity(intent);
                        }
                    }

                }
            }
        };
        t.start();

    }

    public void closeAd(View view) {

        // Cleared before launching, so the countdown thread does not open the main screen a second
        // time.
        ongoing=false;

        Intent intent = new Intent("dramevio.mx.dramevio.MYACTIVITY");
        try{
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        }catch (Exception e){
            startActivity(intent);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // a left ad does not open the main screen later
        ongoing = false;

        // Finishing removes the ad from the back stack, so back from the main screen never returns
        // to it.
        finish();
    }
}
