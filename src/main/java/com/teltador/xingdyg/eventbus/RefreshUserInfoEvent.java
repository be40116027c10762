/*
 * Empty EventBus message; AccountFragment reloads user data from the server when it receives one.
 */
package com.teltador.xingdyg.eventbus;

public class RefreshUserInfoEvent {
}
