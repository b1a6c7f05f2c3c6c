/*
 * One accelerometer reading: three axis values and a scaled event timestamp.
 */
package indi.sj.blogfacebook;

class AccelValue2 {
	float[] value = new float[3];
	long time;
	
	AccelValue2() {
		
	}
}
