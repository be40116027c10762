/*
 * EventBus message carrying one int, positon, used as a list index.
 */
package com.teltador.xingdyg.eventbus;

public class DeleteMyCollectionEvent {
    public int positon;

    public DeleteMyCollectionEvent(int positon) {
        this.positon = positon;
    }
}
