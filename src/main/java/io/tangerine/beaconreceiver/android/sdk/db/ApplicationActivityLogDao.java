package io.tangerine.beaconreceiver.android.sdk.db;

import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

public class ApplicationActivityLogDao {
	
	/** Max amount to fetch at one go */
	public static int DATA_FETCH_LIMIT = 1000;
	/** Minimum amount before sending the data to the reporting server */
	public static int DATA_SEND_MINIMUM_COUNT = 10;
	
	/**
	 * Declaration order is the column order in CREATE TABLE and also the cursor index returned by
	 * getColumnIndex, so reordering or inserting constants shifts every index.
	 */
	public static enum TableSchema {
		
		/** ID */
		_ID("_id", "INTEGER", "PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE"),
		/** Event Data */
		EventData("eventData", "TEXT", ""),
		/** Latitude */
		LatDevice("latDevice", "REAL", ""),
		/** Longitude */
		LongDevice("longDevice", "REAL", ""),
		/** status */
		Status("status", "INTEGER", ""),
		/** Timestamps */
		TsDevice("tsDevice", "TEXT", "");
		
		/** Table Name */
		private static final String tableName = "application_activity_logs";
		
		/** Column Name */
		public final String columnName;
		
		/** Column Data Type */
		public final String columnDataType;
		
		/** Column Constraints */
		public final String columnConstraints;
		
		/**
		 * Getter method for Table Name
		 */
		public static String getTableName() {
			return tableName;
		}
		
		/**
		 * Constructor
		 */
		private TableSchema(String columnName, String columnDataType, String columnConstraints) {
			this.columnName = columnName;
			this.columnDataType = columnDataType;
			this.columnConstraints = columnConstraints;
		}
		
		/**
		 * Get column index
		 * This index will return the sequence index of the enum.
		 * If you change the schema, you have to consider the changes.
		 */
		public int getColumnIndex() {
			// Matches cursor positions only when queries select every column in declaration order,
			// as in SELECT *.
			return this.ordinal();
		}
		
		/**
		 * Get create table query
		 */
		public static String getCreateTableQuery() {
			StringBuilder query = new StringBuilder();
			query.append(" CREATE TABLE IF NOT EXISTS '")
				.append(getTableName())
				.append("' (");
			for ( TableSchema schema : TableSchema.values() ) {
				query.append("'").append(schema.columnName).append("' ")
					.append(schema.columnDataType)
					.append(" ").append(schema.columnConstraints)
					.append(",");
			}
			// Remove last ','
			query.setLength(Math.max(query.length() - 1, 0));
			query.append(")");
			TGRLog.i("getCreateTableQuery()", query.toString());
			return query.toString();
		}
		
		public static String getDeleteTableQuery() {
			// Without IF EXISTS, this statement fails when the table has not been created yet.
			String query = " DROP TABLE '" + getTableName() + "'";
			TGRLog.i("getDeleteTableQuery()", query);
			return query;
		}
	}
	
}
