package dramevio.mx.dramevio.classes;

/**
 * One division of a tournament, as listed by the add-team flow.
 */
public class Categoria {
    private int categoriaID;
    private String nombre;

    public int getCategoriaID() {
        return categoriaID;
    }

    public void setCategoriaID(int categoriaID) {
        this.categoriaID = categoriaID;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
