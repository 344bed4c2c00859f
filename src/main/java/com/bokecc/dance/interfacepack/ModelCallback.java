/*
 * Callback pair reporting either a loaded BaseModel or the exception that stopped loading.
 */
package com.bokecc.dance.interfacepack;

import com.bokecc.dance.models.BaseModel;

public interface ModelCallback {
	public void onModelLoaded(BaseModel result);
	public void onError(Exception e);
}
