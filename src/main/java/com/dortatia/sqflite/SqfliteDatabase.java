package com.dortatia.sqflite;

/**
 * The database an operation runs on.
 */
public class SqfliteDatabase {
}
