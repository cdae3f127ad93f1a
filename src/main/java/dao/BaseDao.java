/*
 * Gives each table's DAO the shared query, insert, update and delete code. A subclass supplies the
 * columns, the id column, the mapping to ContentValues and how to read one row from a cursor. The
 * where and orderBy values are state kept between calls, so once set they apply to every later
 * loadAll and delete until changed.
 */
package dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import entity.Entity;

/**
 * Reads and writes the rows of one table. loadAll and delete act on the rows that match the where
 * clause, all rows when there is none.
 */
public abstract class BaseDao<T extends Entity> {
    private final String tableName;
    protected final SQLiteDatabase database;
    private String orderBy;
    private String where;

    protected BaseDao(String tableName, SQLiteDatabase database) {
        this.tableName = tableName;
        this.database = database;
    }

    public String getTableName() {
        return tableName;
    }

    protected abstract ContentValues toContentValues(T value);

    protected abstract String getIdColumn();

    protected abstract String[] getColumns();

    protected abstract T readVehicle(Cursor cursor);

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public ArrayList<T> loadAll() {
        ArrayList<T> result = new ArrayList<>();
        // where is raw SQL with no selection arguments. A null orderBy leaves the row order to
        // SQLite.
        try (Cursor cursor = database.query(tableName, getColumns(), where, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                // readVehicle reads the cursor's current row. The cursor is closed by
                // try-with-resources when the loop ends or throws.
                result.add(readVehicle(cursor));
            }
        }
        return result;
    }

    /**
     * Returns the row with this id, or null when there is none.
     */
    public T load(int id) {
        // The id is bound as an argument rather than joined into the SQL text.
        try (Cursor cursor = database.query(tableName, getColumns(), getIdColumn() + " = ?",
                new String[] {String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? readVehicle(cursor) : null;
        }
    }

    public long insert(T value) {
        // Returns the new row id, or -1 when SQLite rejects the row.
        return database.insert(tableName, null, toContentValues(value));
    }

    public int update(T value) {
        // Matches the row by the value's id and returns the count of changed rows, which is 0 when
        // no row has that id.
        return database.update(tableName, toContentValues(value), getIdColumn() + " = ?",
                new String[] {String.valueOf(value.getId())});
    }

    public int delete() {
        return database.delete(tableName, where, null);
    }

    public String getDropTableSql() {
        return "DROP TABLE IF EXISTS " + tableName;
    }
}
