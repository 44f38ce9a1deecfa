package com.alnora.service;

/**
 * A download in progress, as registered in com.alnora.DownloadService.downloaders (by URL).
 */
public class Downloader {
}
