package dramevio.mx.dramevio.navdrawer;

/**
 * One row of the navigation drawer. A section header has only a title; an entry has a name, an
 * icon, the sport letter (or "Z" for app-level entries) and the option it opens.
 */
public class DrawerItem {
    private String itemName;
    private int imgResID;
    private String title;
    private String deporte;
    private int opID;

    public DrawerItem(String title) {
        this.title = title;
    }

    public DrawerItem(String itemName, int imgResID, String deporte, int opID) {
        this.itemName = itemName;
        this.imgResID = imgResID;
        this.deporte = deporte;
        this.opID = opID;
    }

    public String getItemName() {
        return itemName;
    }

    public int getImgResID() {
        return imgResID;
    }

    public String getTitle() {
        return title;
    }

    public String getDeporte() {
        return deporte;
    }

    public int getOpID() {
        return opID;
    }
}
