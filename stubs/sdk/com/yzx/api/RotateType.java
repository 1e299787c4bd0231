// Stand-in for the UCS (Yunzhixun) intercom SDK, which no registry serves: only what the app calls.
package com.yzx.api;

public enum RotateType { DEFAULT }
