/*
 * Declares three cycle modes in a fixed order; the enum has no behaviour of its own.
 */
package com.vellatro.browser;

enum CycleMode
{
	ECycleNOWithOrder,
	ECycleSingle,
	ECycleAll
}
