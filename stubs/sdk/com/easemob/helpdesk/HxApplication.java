// Stand-in for the Easemob helpdesk SDK's HxApplication: an empty Application subclass.
package com.easemob.helpdesk;

import android.app.Application;

public class HxApplication extends Application { }
