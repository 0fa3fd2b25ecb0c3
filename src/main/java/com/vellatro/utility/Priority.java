/*
 * Task priorities; RequestThread takes the first EHigh task, then ENormal, else the queue head.
 */
package com.vellatro.utility;

public enum Priority
{
	EHigh,
	ENormal,
	ELow
}
