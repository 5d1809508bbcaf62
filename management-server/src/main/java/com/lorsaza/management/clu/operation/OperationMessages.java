package com.lorsaza.management.clu.operation;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** The operations' message texts (bundle com/lorsaza/management/clu/operation/messages.properties). */
public class OperationMessages
{
	/** The text of key with its {0}, {1} ... filled from args (args may be null). */
	public String get(String key, String[] args)
	{
		return MessageFormat.format(bundle.getString(key), (Object[]) args);
	}

	private final ResourceBundle bundle = ResourceBundle.getBundle("com.lorsaza.management.clu.operation.messages");
}
