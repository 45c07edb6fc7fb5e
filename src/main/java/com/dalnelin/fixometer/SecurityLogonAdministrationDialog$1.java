/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.dalnelin.fixometer;

class SecurityLogonAdministrationDialog$1
{
}
