// Stand-in for the Yodo1 MAS ad SDK's error value: the app reads nothing from it.
package com.yodo1.mas.error;

public class Yodo1MasError {
}
