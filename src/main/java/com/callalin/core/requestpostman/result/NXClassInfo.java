package com.callalin.core.requestpostman.result;

/**
 * Base of the models that results carry.
 */
public class NXClassInfo {
}
