package com.datastax.web.core.repository;

import java.io.Serializable;

/**
 * 基础仓库 ID已实现Serializable接口
 * 
 *
 */
public interface BaseRepository<T, ID extends Serializable> {

}
