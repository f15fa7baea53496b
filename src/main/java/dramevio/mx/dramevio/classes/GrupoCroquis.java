package dramevio.mx.dramevio.classes;

/**
 * A group of venue maps as the group list shows it: its name and how many maps it holds.
 */
public class GrupoCroquis {
    private String label;
    private int cnt;

    public GrupoCroquis(String label, int cnt) {
        this.label = label;
        this.cnt = cnt;
    }

    public String getLabel() {
        return label;
    }

    public int getCnt() {
        return cnt;
    }
}
