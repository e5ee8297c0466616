/*
 * Checked configuration error built on BusinessException; a wrapped Exception is printed after
 * this trace by the inherited printStackTrace.
 */
package com.telbenia.common.cfg.core;

import com.telbenia.common.BusinessException;

public class ConfigException extends BusinessException {
    
    public ConfigException() {
        super();
    }
    
    public ConfigException(String s) {
        super(s);
    }
    
    public ConfigException(Exception ex) {
        super(ex);
    }
    
    public ConfigException(String s, Exception ex) {
        super(s, ex);
    }  
}
