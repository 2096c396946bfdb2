/*
 * Mutable holder for one schedule entry whose fields start as 0 or empty strings, so getters
 * return non-null values unless a setter was given null; only id, start and stop time and title
 * can be read back, and the times are "hour:minute" strings that the adapter and database split on
 * the colon.
 */
package com.share.data.schedule;

public class ScheduleEvent {

	public ScheduleEvent(){
		
	}
	
	private int id = 0;
	private String date = "";
	private String startTime = "";
	private String stopTime = "";
	private String title = "";
	private String detail = "";
	private String alarm = "";
	private String extendedData = "";

	
	public int getId(){
		return this.id;
	}
	
	public String getStartTime(){
		return this.startTime;
	}
	
	public String getStopTime(){
		return this.stopTime;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public void setAlarm(String arlarm){
		this.alarm = arlarm;
	}
	
	public void setDetail(String detail){
		this.detail = detail;
	}
	
	public void setId(int id){
		this.id = id;
	}
	
	public void setStartTime(String startTime){
		this.startTime = startTime;
	}
	
	public void setStopTime(String stopTime){
		this.stopTime = stopTime;
	}

	public void setTitle(String title){
		this.title = title;
	}
	
}
