// Stand-in for the app's own copy of Universal Image Loader (com.lib.nostra13): the real 1.9.5 Md5FileNameGenerator.
package com.lib.nostra13.universalimageloader.cache.disc.naming;

public class Md5FileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator {
}
