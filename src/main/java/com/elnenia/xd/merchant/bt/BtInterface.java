/*
 * Callbacks, one per Bluetooth broadcast: state, pairing, bonding, discovery start, found device,
 * discovery end.
 */
package com.elnenia.xd.merchant.bt;

import android.content.Intent;

public interface BtInterface {
	void btStatusChanged(Intent intent);

	void btPairingRequest(Intent intent);

	void btBondStatusChange(Intent intent);

	void btStartDiscovery(Intent intent);

	void btFoundDevice(Intent intent);

	void btFinishDiscovery(Intent intent);
}
