/*
 * Declares a type with no fields or methods, whose instances carry no data beyond their type.
 */
package com.cydero.m95xiu.live.model;

public class EmptyRecord {
}
