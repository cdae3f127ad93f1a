/*
 * Opens a SQLite database at schema version 2. On first creation it builds the vehicle table and
 * seeds three vehicles. On any version change it drops that table and rebuilds it, so stored rows
 * are lost and only the seed rows remain.
 */
package app.vehicle.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.Vehicle;

public class MaintenanceDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "2TMaintenance.db";
	private static final int DATABASE_VERSION = 2;

	public MaintenanceDatabaseHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		VehicleTable vehicleTable = new VehicleTable(database);
		database.execSQL(vehicleTable.createTableSql());

		// One Vehicle object is filled and inserted per row, then replaced by a fresh one, so no
		// field carries over between seeds.
		Vehicle obj = new Vehicle();

		obj.setName("Trabant 601");
		obj.setTankCapacity(25.0);
		obj.setMixtureRatio(50);

		vehicleTable.insert(obj);

		obj = new Vehicle();

		obj.setName("Wartburg 353");
		obj.setTankCapacity(42.0);
		obj.setMixtureRatio(50);

		vehicleTable.insert(obj);

		obj = new Vehicle();

		obj.setName("MZ ETZ 250 / 251");
		obj.setTankCapacity(17.0);
		obj.setMixtureRatio(50);

		vehicleTable.insert(obj);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		VehicleTable vehicleTable = new VehicleTable(database);
		// Dropping before onCreate avoids a failure when the create statement meets an existing
		// table.
		database.execSQL(vehicleTable.getDropTableSql());
		onCreate(database);
	}
}
