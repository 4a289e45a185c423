/*
 * Empty AsyncTask base that adds no behavior of its own.
 */
package com.braretor.framework.tasks;

import android.os.AsyncTask;

public abstract class AbstractTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> 
{
	
}
