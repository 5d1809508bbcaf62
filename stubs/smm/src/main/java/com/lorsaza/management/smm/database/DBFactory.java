// STAND-IN (stubs/smm): gives the subscriber manager core's database (one per server).
package com.lorsaza.management.smm.database;

public class DBFactory
{
	public static DataRepository getDataRepository()
	{
		return repository;
	}

	private static final DataRepository repository = new DataRepository();
}
