package com.priveza.acaiacoffee.datasync;

/** The kind of local record a downloaded photo belongs to. */
public enum privezaDatatype {
    brewprint, beanstash
}
