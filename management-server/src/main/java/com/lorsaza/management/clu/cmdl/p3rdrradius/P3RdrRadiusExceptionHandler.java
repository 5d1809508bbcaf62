package com.lorsaza.management.clu.cmdl.p3rdrradius;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;

/** Reports an exception of p3rdrradius's operation with the prefix of the step it was in. */
public class P3RdrRadiusExceptionHandler extends OperationExceptionHandler
{
}
