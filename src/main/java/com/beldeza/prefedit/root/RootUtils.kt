package com.beldeza.prefedit.root

import eu.chainfire.libsuperuser.Shell

/**
 * System / Root utilities
 */

object RootUtils {

    /**
     * Reads a file
     * @param file Path of the file to read
     */
    fun readFile(file: String): String {
        // Output lines are rejoined with newlines into one string.
        return Shell.SU.run("cat ${shellQuote(file)}").joinToString("\n")
    }

    /**
     * Lists a directory
     */
    fun listFolder(path: String): List<String> {
        return Shell.SU.run("ls ${shellQuote(path)}")
    }

    /**
     * Writes to a file
     * @param file Path of the file to write to
     * @param content Data to be written
     */
    fun writeFile(file: String, content: String): List<String> {
        // The file is overwritten, and echo adds a trailing newline. Quoting passes content as one
        // literal argument.
        return Shell.SU.run("echo ${shellQuote(content)} > ${shellQuote(file)}")
    }

    /**
     * Copies a file
     * @param src Path of source file
     * @param dst Path of destination
     */
    fun copyFile(src: String, dst: String): List<String> {
        return Shell.SU.run("cp ${shellQuote(src)} ${shellQuote(dst)}")
    }

    /**
     * Delete a file/folder
     * @param path Path of file or folder to delete
     */
    fun delete(path: String): List<String> {
        // Recursive and forced, so a missing path raises no error.
        return Shell.SU.run("rm -rf ${shellQuote(path)}")
    }

    /**
     * Makes a directory
     * @param path Path of the target directory
     */
    fun makeDirectory(path: String): List<String> {
        // Creates missing parents and succeeds if the directory already exists.
        return Shell.SU.run("mkdir -p ${shellQuote(path)}")
    }

    /**
     * Gets the root access availability
     */
    fun getRootAccessAvailable(): Boolean {
        return Shell.SU.available()
    }

    /**
     * Wraps a value in single quotes so the shell passes it as one literal argument
     */
    private fun shellQuote(value: String): String {
        // Closes the quote, adds an escaped quote, then reopens, so it's becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'"
    }
}
