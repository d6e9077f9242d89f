package com.galvetra.radioclassique.phone;

/**
 * An empty class used to trigger data binding generation.
 */
@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
