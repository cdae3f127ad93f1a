/*
 * id is protected so subclasses such as Vehicle can compare it directly.
 */
package entity;

import java.io.Serializable;

/**
 * A database row, known by its id.
 */
public abstract class Entity implements Serializable {
    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
