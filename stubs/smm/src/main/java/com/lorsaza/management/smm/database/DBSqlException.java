// STAND-IN (stubs/smm): a failed query of the subscriber database.
package com.lorsaza.management.smm.database;

public class DBSqlException extends Exception
{
	public DBSqlException(String message)
	{
		super(message);
	}
}
