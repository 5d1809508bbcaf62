package com.lorsaza.management.common.userlog;

/**
 * The subscriber manager's user-log message texts (UserLogMessages.properties beside this class),
 * written to the user log under one category.
 */
public class UserLogMessages
{
	public static String getCategory()
	{
		return CATEGORY;
	}

	/** The text of key with its arguments ({0}, {1}, ...). */
	public static String get(String key, String[] args)
	{
		return messages.get(key, args);
	}

	private static final String CATEGORY = "SM";

	private static final CustomUserLogMessages messages =
		new CustomUserLogMessages("com/lorsaza/management/common/userlog/UserLogMessages.properties");
}
