package com.lorsaza.management.api.common;

/** Names used in the signatures of MBean operations. */
public class BaseApi
{
	public static final String STRING_CLASS_NAME = String.class.getName();
}
