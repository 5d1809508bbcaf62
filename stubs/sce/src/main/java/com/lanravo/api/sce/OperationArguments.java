// STAND-IN (stubs/sce): the named arguments of a device operation, handed back with its result.
package com.lanravo.api.sce;

import java.util.HashMap;
import java.util.Map;

public class OperationArguments
{
	public void setArgument(String name, Object value)
	{
		arguments.put(name, value);
	}

	public Object getArgument(String name)
	{
		return arguments.get(name);
	}

	private final Map arguments = new HashMap();
}
