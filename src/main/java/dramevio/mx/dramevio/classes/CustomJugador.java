/*
 * Plain holder for one extra form field. label, type and value start as empty strings, so they
 * read as "" rather than null until set, while required and max_length are ints that stay 0 until
 * set.
 */
package dramevio.mx.dramevio.classes;

/**
 * One league-defined extra field of the player form.
 */
public class CustomJugador {
    private String label = "";
    private String type = "";
    private String value = "";
    private int required;
    private int max_length;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public int getMax_length() {
        return max_length;
    }

    public void setMax_length(int max_length) {
        this.max_length = max_length;
    }
}
