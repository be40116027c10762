/*
 * Event object that carries the code string passed to its constructor.
 */
package com.teltador.xingdyg.wxapi.eventbus;

public class WXAuthCodeEvent {
	public String code;
	public WXAuthCodeEvent(String code){
		this.code = code;
	}
}
