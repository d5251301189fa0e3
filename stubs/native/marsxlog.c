/*
 * Stand-in for libmarsxlog.so of Tencent Mars xlog (not served): an empty library, so that
 * XlogProxy's System.loadLibrary("marsxlog") succeeds. The Java stand-in of Xlog does the writing.
 */
