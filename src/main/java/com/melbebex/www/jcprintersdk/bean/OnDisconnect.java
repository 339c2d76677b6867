/*
 * An OnBaseData event with no fields; its type alone is the message.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OnDisconnect extends OnBaseData {
}
