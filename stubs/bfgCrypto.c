/* Stand-in for the native library bfgCrypto that StartActivity loads: the real one is not part of this source, so this one is empty. */
