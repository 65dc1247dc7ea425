/* Stand-in for libfds behind MainActivity.gsv (to be written). */
