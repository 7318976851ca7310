/*
 * Callback that receives each request's result Bean along with its action code.
 */
package com.zalvanex.framework.d;

import com.zalvanex.framework.model.Bean;

public interface RequestListener{
	
	public void OnComplete(int sourceton,Bean bean);
	
}
