package com.fenlerel.office.jalbeVex;

public final class JalbeVexUtils {
}
