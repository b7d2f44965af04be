/*
 * An empty subclass of SFSObject that adds no fields or methods.
 */
package com.tallavia.mpgplatform;

import it.ixnetec.smartfoxclient.data.SFSObject;

public class MPGVariableBundle extends SFSObject {
}
