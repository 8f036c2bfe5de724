/*
 * Single-method callback, set on the protocol dialog, signalling that the dialog was closed.
 */
package com.jh.adapters.protocol;

public interface CloseDlgListener {
	public void onCloseDlg();
}
