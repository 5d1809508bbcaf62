// STAND-IN (stubs/sce): a quota message of the device API library (base of the quota kinds).
package com.lanravo.common;

public abstract class Quota
{
}
