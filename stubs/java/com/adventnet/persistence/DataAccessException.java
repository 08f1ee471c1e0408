// Stand-in for the host server's DataAccessException.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
}
