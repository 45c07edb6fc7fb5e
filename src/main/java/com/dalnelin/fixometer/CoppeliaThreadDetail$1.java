/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.dalnelin.fixometer;

class CoppeliaThreadDetail$1 {}
