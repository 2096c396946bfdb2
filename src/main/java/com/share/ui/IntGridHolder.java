/*
 * Holds two static 3-row by 2-column int grids, zero-filled and package-visible.
 */
package com.share.ui;

/**
 * 网格
 *
 */
public class IntGridHolder{

	   static int[][] grid = new int[3][2];
       static int[][] altGrid = new int[3][2];
}
