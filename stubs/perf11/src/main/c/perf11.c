/*
 * Stand-in for the native library perf11, which is outside this code base.
 * It provides the one native call of org.calveza.perf.PerfPlugin, lock(): lock the process's
 * working set in memory. On Linux this is mlockall(): the pages resident now stay resident and
 * pages touched later are locked as they come in. When the system refuses (RLIMIT_MEMLOCK
 * without CAP_IPC_LOCK) lock() returns with errno set and the process runs on unlocked, as
 * PerfPlugin's job expects a call that does not throw.
 */
#include <errno.h>
#include <sys/mman.h>
#include <jni.h>

JNIEXPORT void JNICALL Java_org_calveza_perf_PerfPlugin_lock(JNIEnv *env, jclass cls)
{
    (void) env;
    (void) cls;
#ifdef MCL_ONFAULT
    /* kernels before 4.4 reject MCL_ONFAULT with EINVAL: lock the whole mapped set instead */
    if (mlockall(MCL_CURRENT | MCL_ONFAULT) == 0 || errno != EINVAL)
        return;
#endif
    mlockall(MCL_CURRENT);
}
