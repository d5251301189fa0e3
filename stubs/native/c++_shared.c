/*
 * Stand-in for libc++_shared.so of Tencent Mars xlog (not served): an empty library, so that
 * XlogProxy's System.loadLibrary("c++_shared") succeeds. The Java stand-in of Xlog does the writing.
 */
