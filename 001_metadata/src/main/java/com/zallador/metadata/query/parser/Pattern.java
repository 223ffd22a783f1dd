package com.zallador.metadata.query.parser;

/*
A pattern represents a sub expression in a search query.
*/
public interface Pattern
{
    
}
