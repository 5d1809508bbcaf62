// STAND-IN (stubs/sce): receiver of a device's quota indications (device API library).
package com.lanravo.api.sce;

import com.lanravo.common.Quota;
import com.lanravo.common.Quota_BULK;

public interface QuotaListenerEx
{
	void quotaStateRestoreIndication(String subscriberID, Quota quota);

	void quotaStatusIndication(String subscriberID, Quota quota);

	void quotaBelowThresholdIndication(String subscriberID, Quota quota);

	void quotaDepletedIndication(String subscriberID, Quota quota);

	void quotaStateRestoreBulkIndication(Quota_BULK quotas);

	void quotaStatusBulkIndication(Quota_BULK quotas);

	void quotaBelowThresholdBulkIndication(Quota_BULK quotas);

	void quotaDepletedBulkIndication(Quota_BULK quotas);
}
