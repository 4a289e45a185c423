/*
 * Declares a single no-argument, no-result method, dispose, for implementers to define.
 */
package com.braretor.framework.ui.image;

public interface IDisposable {

	void dispose();

}
