package com.lorsaza.management.clu.cmdl.p3radius;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;

/** Reports an exception of p3radius's operation with the prefix of the step it was in. */
public class P3RadiusExceptionHandler extends OperationExceptionHandler
{
}
