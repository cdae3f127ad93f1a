/*
 * Stores and reads Vehicle objects in the VEHICLE table through the BaseDao hooks: the column
 * list, id column and value conversion. The create statement defines the four columns in the same
 * order as the column list. loadVehicles queries those columns and reads each row by position,
 * relying on that order.
 */
package app.vehicle.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import quanovex.biz.twostrokemaintenance.db.types.VehicleDataCheckable;

import model.Vehicle;

import dao.BaseDao;

import entity.Entity;

public class VehicleTable extends BaseDao {
	public VehicleTable(SQLiteDatabase database) {
		super("VEHICLE", database);
	}


	@Override
	protected ContentValues toContentValues(Entity value) {
		return toValues((Vehicle) value);
	}

	@Override
	protected String getIdColumn() {
		return "ID";
	}

	@Override
	protected String[] getColumns() {
		return new String[] {"ID", "NAME", "TANK_CAPACITY", "MIXTURE_RATIO" };
	}

	protected ContentValues toValues(Vehicle obj) {
		ContentValues values = new ContentValues();

		// ID is left out, so the written values cover only the three data columns.
		values.put("NAME", obj.getName());
		values.put("TANK_CAPACITY", obj.getTankCapacity());
		values.put("MIXTURE_RATIO", obj.getMixtureRatio());

		return values;
	}

	protected String createTableSql() {
		return String.format("CREATE TABLE %s ( "
				+" %s INTEGER PRIMARY KEY NOT NULL DEFAULT (0), "
				+" %s TEXT NOT NULL DEFAULT (''), "
				+" %s REAL NOT NULL DEFAULT (0), "
				+" %s INTEGER NOT NULL DEFAULT (0) "
				+" ) ", getTableName(), "ID", "NAME", "TANK_CAPACITY", "MIXTURE_RATIO");
	}

	public ArrayList loadVehicles() {
		ArrayList result = new ArrayList();

		// The cursor is closed only after every row is read; each row is wrapped in a
		// VehicleDataCheckable before being added.
		Cursor cursor = database.query(getTableName(), getColumns(), null, null, null, null, getOrderBy());
		while (cursor.moveToNext()) {
			result.add(new VehicleDataCheckable(readVehicle(cursor)));
		}
		cursor.close();

		return result;
	}

	@Override
	protected Vehicle readVehicle(Cursor cursor) {
		Vehicle vehicle = new Vehicle();

		// Positions 0 to 3 match the order of getColumns, which loadVehicles passes to the query;
		// reordering that array would misread the fields.
		vehicle.setId(cursor.getInt(0));
		vehicle.setName(cursor.getString(1));
		vehicle.setTankCapacity(cursor.getDouble(2));
		vehicle.setMixtureRatio(cursor.getInt(3));

		return vehicle;
	}
}
