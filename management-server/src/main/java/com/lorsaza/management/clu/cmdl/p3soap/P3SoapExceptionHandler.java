package com.lorsaza.management.clu.cmdl.p3soap;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;

/** Reports an exception of p3soap's operation with the prefix of the step it was in. */
public class P3SoapExceptionHandler extends OperationExceptionHandler
{
}
